/*
 * Builds a CREATE operation whose data map carries the new user and captcha fields; each longer
 * constructor calls the next shorter one and adds clientId, then state.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.HashMap;
import java.util.Map;

public class UserCreateV3 extends ResourceOpV3<Map<String, Object>> {

	@SuppressWarnings("unused")
	UserCreateV3() {}
	
	public UserCreateV3(UserV3 user, String captchaId, String captchaSolution) {
		// HashMap accepts null values, so a null argument is stored as a key with a null value
		// rather than left out.
		super("CREATE", new HashMap<>());
		this.getData().put("user", user);
		this.getData().put("captchaId", captchaId);
		this.getData().put("captchaSolution", captchaSolution);
	}

	public UserCreateV3(UserV3 user, String captchaId, String captchaSolution, String clientId) {
		this(user, captchaId, captchaSolution);
		this.getData().put("clientId", clientId);
	}

	public UserCreateV3(UserV3 user, String captchaId, String captchaSolution, String clientId, String state) {
		this(user, captchaId, captchaSolution, clientId);
		this.getData().put("state", state);
	}

}
