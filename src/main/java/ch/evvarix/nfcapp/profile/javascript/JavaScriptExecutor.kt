/*
 * Runs JavaScript function bodies with Rhino on one worker thread, with a one-second limit, and
 * caches the results. A public call filters the variables the function needs, asks a cache keyed
 * by the function code, and on a miss submits a ScriptTask and waits for it. The task wraps the
 * body in a reserved-name function, defines the variables in a fresh scope, calls the function,
 * and then converts either the return value to a requested type or each variable's final value to
 * its input's class. executeAs and execute each keep their own cache, which holds only the latest
 * inputs per function code.
 */
package ch.evvarix.nfcapp.profile.javascript

import ch.evvarix.nfcapp.model.ui.JavaScriptFunction
import ch.evvarix.nfcapp.profile.DeviceProperty
import com.google.common.base.Joiner
import com.google.common.base.Preconditions
import com.google.common.base.Splitter
import com.google.common.collect.ImmutableList
import java.math.BigDecimal
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.math.roundToLong
import org.mozilla.javascript.Context
import org.mozilla.javascript.ContextFactory
import org.mozilla.javascript.Function
import org.mozilla.javascript.JavaScriptException
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.Undefined

class JavaScriptExecutor {
    /**
     * One worker thread, so scripts run strictly one after another; a script still running after
     * timeoutMs is cancelled, which stops it and frees the worker for the next call.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * executeAs results go to typedCache and execute results go to mapCache.
     */
    private val typedCache = ResultCache()
    private val mapCache = ResultCache()

    /**
     * Validates first, then waits up to timeoutMs; a timeout, a failure inside the task or an
     * interrupt all become a JavascriptException.
     */
    private fun runWithTimeout(
        variables: Map<String, Any?>,
        function: JavaScriptFunction,
        returnType: Class<*>?
    ): Map<String, Any?> {
        validateInputs(variables, function.code, returnType)

        // With a single worker, time spent queued behind another caller's script counts toward
        // this caller's timeout.
        val future = executor.submit(ScriptTask(variables, function.code, returnType))
        return try {
            future.get(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (e: TimeoutException) {
            // The interrupt from cancel(true) is seen by observeInstructionCount in
            // ScriptTask.call, which ends the running script.
            future.cancel(true)
            throw JavascriptException("TIMEOUT (no result within $timeoutMs ms)", e)
        } catch (e: ExecutionException) {
            // A JavascriptException thrown inside the task arrives wrapped here, so its message
            // follows the "error executing js: " prefix.
            throw JavascriptException("error executing js: " + e.message, e)
        } catch (e: InterruptedException) {
            throw JavascriptException("error executing js: " + e.message, e)
        }
    }

    /**
     * Lookup and store use the map returned by filterVariables rather than the caller's full map,
     * so the cache compares only those entries.
     */
    private fun executeCached(
        variables: Map<String, Any?>,
        function: JavaScriptFunction,
        returnType: Class<*>?,
        cache: ResultCache,
    ): Map<String, Any?> {
        val requiredVariables = function.filterVariables(variables)
        val result = cache.lookup(requiredVariables, function, returnType)
        if (result != null) {
            return result
        }
        val response = runWithTimeout(requiredVariables, function, returnType)
        // Storing replaces any earlier entry for the same code, so alternating two input sets
        // misses every time; a failed run throws before this line and caches nothing.
        cache.store(requiredVariables, function, returnType, response)
        return response
    }

    @Throws(JavascriptException::class)
    private fun validateInputs(variables: Map<String, Any?>, code: String, returnType: Class<*>?) {
        if (returnType != null && returnType !in supportedReturnTypes) {
            throw JavascriptException("unsupported return type $returnType, supported types are: ${supportedReturnTypes.toTypedArray().contentToString()}")
        }
        // Only in map mode: each output is converted to its input's class, and a null input has no
        // class to convert to.
        if (returnType == null) {
            for (entry in variables) {
                if (entry.value == null) {
                    throw JavascriptException("input parameter ${entry.key} has null value")
                }
            }
        }

        // The reserved name is both the wrapper function's name and the typed result's key, so a
        // body containing it could redefine the wrapper.
        if (code.contains("JavaScriptExecutor$\$\$Internal")) {
            throw JavascriptException("function must not include string 'JavaScriptExecutor$\$\$Internal'")
        }
    }

    @Throws(JavascriptException::class)
    fun <T> executeAs(variables: Map<String, Any?>, code: JavaScriptFunction, clazz: Class<T>): T {
        val outputs = executeCached(variables, code, clazz, typedCache)
        // clazz.cast(null) returns null, so a null or undefined script result comes back as null.
        return clazz.cast(outputs["JavaScriptExecutor$\$\$Internal"])
    }

    @Throws(JavascriptException::class)
    fun execute(variables: Map<String, Any?>, code: JavaScriptFunction): Map<String, Any?> {
        // Example: variables {a=1, b="x"} and outputs {a=2.0} give {a=2.0, b="x"}; entries left
        // out by filterVariables keep their input value.
        val outputs = executeCached(variables, code, null, mapCache)

        // keeps the order of the input parameters, taking the output value where there is one
        return variables.mapValues { entry -> if (outputs.containsKey(entry.key)) outputs[entry.key] else entry.value }
    }

    /**
     * Runs a JavaScript function body in a Rhino context with the given variables defined.
     */
    private class ScriptTask (
        /**
         * variables available in JavaScript code, with their respective values
         */
        private val variables: Map<String, Any?>,

        /**
         * body of the JavaScript function
         */
        private val functionBody: String,

        /**
         * either type to be returned by the function body, or null to return all variables
         */
        private val returnType: Class<*>?
    ) : Callable<Map<String, Any?>> {
        /**
         * Set at the start of call and read only by sourceLine when building error messages.
         */
        private lateinit var jsCode: List<String>

        private fun buildJsLines(): List<String> {
            val jsFunctionBodyLines = lineSplitter.split(functionBody)
            return listOf("function JavaScriptExecutor$\$\$Internal(){") + jsFunctionBodyLines + "}"
        }

        private fun sourceLine(e: RhinoException): String {
            return try {
                // A zero or too-large line number gives an index outside jsCode, and that case
                // falls back to the placeholder.
                jsCode[e.lineNumber() - 1]
            } catch (e: IndexOutOfBoundsException) {
                "<source code unknown>"
            }
        }

        private fun scriptLineNumber(e: RhinoException) : Int {
            return e.lineNumber() - 1;
        }

        @Throws(JavascriptException::class)
        @SuppressWarnings("HardcodedLineSeparator")
        private fun readOutputs(scope: Scriptable): Map<String, Any?> {
            // Every input variable must still be defined after the run. Inputs are written as
            // doubles, so a Long input of 3 that the script sets to 3.6 comes back as Double 3.6
            // and converts to Long 4.
            val resultMap = HashMap<String, Any?>()
            for (entry in variables) {
                val key = entry.key
                val inputValue = entry.value
                val outputValue = scope.get(key, scope)
                if (outputValue == Scriptable.NOT_FOUND) {
                    throw JavascriptException("missing (undefined) output $key")
                }
                resultMap[key] = convertResult(outputValue, inputValue?.javaClass)
            }
            return resultMap
        }

        @SuppressWarnings("HardcodedLineSeparator")
        private fun writeInputs(scope: Scriptable) {
            for (entry in variables) {
                val key = entry.key
                // The name is checked before it is defined as a global in the scope.
                Preconditions.checkArgument(DeviceProperty.namePattern.matches(key), "Unsupported variable name '%s'. %s", key, "Name must start with a letter and only contain letters, numbers and underscore characters.")
                var value = entry.value

                when (value) {
                    is Number -> value = value.toDouble()
                    is String -> {}
                    is Boolean -> {}
                    null -> {}
                    else -> throw IllegalArgumentException("Unsupported value type class '" + value.javaClass + "' with value " + value + " of variable " + key)
                }
                scope.put(key, scope, value)
            }
        }

        /**
         * Converts a Number (via its double value) or a numeric String to BigDecimal, anything else to null.
         */
        private fun toBigDecimal(value: Any?) : BigDecimal? {
            val i = value as? Number
            if (i != null) {
                // valueOf takes the double's shortest decimal form: 0.1 stays 0.1
                return BigDecimal.valueOf(i.toDouble())
            }
            val str = value as? String
            if (str != null) {
                // A non-numeric string throws NumberFormatException, which reaches the caller as a
                // JavascriptException through the ExecutionException handler.
                return BigDecimal(str)
            }
            return null
        }

        @Throws(JavascriptException::class)
        override fun call(): Map<String, Any?> {
            val rhino = object : ContextFactory() {
                // A run cancelled after its timeout stops here, as the script cannot catch an Error.
                override fun observeInstructionCount(cx: Context, instructionCount: Int) {
                    // An Error is not a RhinoException, so it skips the catches in call, yet the
                    // finally block still exits the context.
                    if (Thread.currentThread().isInterrupted) throw Error("JavaScript execution cancelled")
                }
            }.enterContext()
            // Interpreter mode, so Rhino generates no JVM bytecode, which Android cannot load at
            // runtime; it also counts the instructions observed above.
            rhino.optimizationLevel = -1
            // The interrupt check runs every 10,000 interpreted instructions, so a cancelled
            // script stops within that many further instructions.
            rhino.instructionObserverThreshold = 10_000

            try {
                jsCode = buildJsLines()
            } catch (e: IllegalArgumentException) {
                throw JavascriptException("Error while defining JavaScript variables (" + e.message + ")")
            }
            try {
                // initSafeStandardObjects gives the standard JavaScript objects without Rhino's
                // Java package bridge.
                val scope = rhino.initSafeStandardObjects()
                writeInputs(scope)

                // Evaluating the script only defines the wrapper function; the body itself runs at
                // function.call below.
                rhino.evaluateString(scope, lineJoiner.join(jsCode), "<cmd>", 1, null)

                val item = scope.get("JavaScriptExecutor$\$\$Internal", scope)
                // The cast holds because the evaluated code always defines this name and
                // validateInputs keeps bodies from mentioning it.
                val function = item as Function

                val result = function.call(rhino, scope, scope, arrayOfNulls<Any>(0))

                // In typed mode the final values of the variables are ignored; only the converted
                // return value is returned.
                returnType?.let { t ->
                    return mapOf("JavaScriptExecutor$\$\$Internal" to convertResult(result, t))
                }

                return readOutputs(scope)
            } catch (e: JavaScriptException) {
                // JavaScriptException is a value thrown by the script with throw, and e.value is
                // that value; other Rhino errors fall to the next catch.
                throw JavascriptException(String.format(Locale.ENGLISH, "JavaScript exception in line %d ('%s'): %s", scriptLineNumber(e), sourceLine(e), e.value), e)
            } catch (e: RhinoException) {
                throw JavascriptException(String.format(Locale.ENGLISH, "error executing JavaScript in line %d ('%s'): %s", scriptLineNumber(e), sourceLine(e), e.message), e)
            } finally {
                // Pairs with enterContext and runs on success, failure and cancellation alike.
                Context.exit()
            }
        }

        /**
         * JavaScript numbers are always 64 bit floats.
         * Null and undefined give null; any other value that cannot be converted throws.
         */
        @Throws(JavascriptException::class)
        fun convertResult(value: Any?, type: Class<*>?): Any? {
            // Examples: Double 2.0 with Long expected gives 2L; String "2.5" with Double expected
            // gives 2.5; Double 3.0 with String expected gives "3.0"; Boolean with Long expected
            // reaches the final throw.
            if (value == null || value is Undefined) return null

            val expectedType = type

            // if type is correct, return it
            if (expectedType == value.javaClass) {
                 // A value already of the expected class, Boolean included, is returned unchanged.
                 return value
            }

            // convert number types
            if (expectedType == Double::class.javaObjectType) {
                val dbl = toBigDecimal(value)?.toDouble() // rounds any Number to double
                if (dbl != null) {
                    return dbl
                }
            }
            else if (expectedType == Long::class.javaObjectType) {
                // roundToLong rounds ties toward positive infinity (2.5 gives 3, -2.5 gives -2)
                // and throws IllegalArgumentException on NaN.
                val i = toBigDecimal(value)?.toDouble()?.roundToLong() // rounds any Number to double then to long
                if (i != null) {
                    return i
                }
            }
            else if(expectedType == BigDecimal::class.java) {
                val decimal = toBigDecimal(value)
                if (decimal != null) {
                    return decimal
                }
            }

            // convert String types
            else if(expectedType == String::class.java) {
                val i = value as? Number
                if (i != null) {
                    return i.toString()
                }
            }

            throw JavascriptException(String.format("JavaScript return type ${value.javaClass.simpleName} but expected ${type?.simpleName ?: "null" } (supported types are: Number, String and Boolean)"))
        }

        companion object {
            /**
             * Accepts both LF and CRLF line ends; lineJoiner rejoins the lines with the platform
             * separator.
             */
            private val lineSplitter = Splitter.onPattern("\\r?\\n")
            @SuppressWarnings("HardcodedLineSeparator")
            private val lineJoiner = Joiner.on(lineSeparator)
        }
    }

    private class CacheEntry (
        val variables: Map<String, Any?>,
        val returnType: Class<*>?,
        val value: Map<String, Any?>
    )

    private class ResultCache {
        /**
         * One entry per function code, so a new result for the same code replaces the old one.
         */
        private val entries = HashMap<String, CacheEntry>() // keyed by function code

        fun lookup(variables: Map<String, Any?>, function: JavaScriptFunction, returnType: Class<*>?) : Map<String, Any?>?  {
            // A hit needs an equal variables map (Map equality ignores order, but Long 1 and
            // Double 1.0 differ) and the same return type.
            val entry = entries[function.code]?.takeIf{ it.variables == variables && returnType == it.returnType }
            return entry?.value
        }

        fun store(variables: Map<String, Any?>, function: JavaScriptFunction, returnType: Class<*>?, result: Map<String, Any?>) {
            entries[function.code] = CacheEntry(variables, returnType, result)
        }
    }

    companion object {
        /**
         * Boolean is accepted here, but convertResult returns it only when the script already
         * produced a Boolean.
         */
        private val supportedReturnTypes =
            ImmutableList.of<Class<*>?>(String::class.java, Long::class.javaObjectType, Boolean::class.javaObjectType, Double::class.javaObjectType, BigDecimal::class.java)

        @SuppressWarnings("HardcodedLineSeparator")
        private val lineSeparator = System.getProperty("line.separator")!!

        /**
         * Timeout for each script run in milliseconds, measured from submission.
         */
        private const val timeoutMs: Long = 1000
    }
}
