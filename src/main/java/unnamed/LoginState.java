package unnamed;

/**
 * The news SDK's login state: success is "logged in", message the user id. A plain instance
 * reports false and a null message until the app sets it.
 */
public class LoginState {
	private boolean success;
	private String message;

	public boolean isSuccess() {
		return success;
	}


	public String getMessage() {
		return message;
	}

	public void set(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	
}
