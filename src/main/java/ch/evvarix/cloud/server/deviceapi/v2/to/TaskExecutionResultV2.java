/*
 * Carries the outcome of a device task, as sent by putDeviceTaskExecutionResult. The static
 * factories set the success flag and add either error details or a result value, never both. A
 * bare instance has success false and a null error and result.
 */
package ch.evvarix.cloud.server.deviceapi.v2.to;

public class TaskExecutionResultV2 {

	/**
	 * Holds a numeric code and a text description; the empty constructor leaves code 0 and
	 * description null.
	 */
	public static class Error {
	    
		public Error() {
		}
		
		public Error(int code, String description) {
			this.code = code;
			this.description = description;
		}

		private int code;
	    
	    private String description;

	    public int getCode() {
	        return code;
	    }
	    
	    public String getDescription() {
	        return description;
	    }
	    
	    public void setCode(int code) {
	        this.code = code;
	    }
	    
	    public void setDescription(String description) {
	        this.description = description;
	    }
	}
	
	/**
	 * The error field stays null here, so this failure carries no details.
	 */
	public static TaskExecutionResultV2 error() {
	    TaskExecutionResultV2 v = new TaskExecutionResultV2();
	    v.setSuccess(false);
	    return v;
	}
	
	public static TaskExecutionResultV2 error(int code, String description) {
	    TaskExecutionResultV2 v = new TaskExecutionResultV2();
	    v.setSuccess(false);
	    v.setError(new Error(code, description));
	    return v;
	}
	
	public static TaskExecutionResultV2 success() {
	    TaskExecutionResultV2 v = new TaskExecutionResultV2();
	    v.setSuccess(true);
	    return v;
	}

	/**
	 * The result is typed Object, so any value can be attached; how it is written out depends on
	 * the configured converter.
	 */
	public static TaskExecutionResultV2 success(Object resultValue) {
	    TaskExecutionResultV2 v = new TaskExecutionResultV2();
	    v.setSuccess(true);
	    v.setResultValue(resultValue);
	    return v;
	}
	
	private Error error;
	
	private boolean success;
	
	private Object resultValue;

    public Error getError() {
        return error;
    }

    public Object getResultValue() {
        return resultValue;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setResultValue(Object resultValue) {
        this.resultValue = resultValue;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
	
}
