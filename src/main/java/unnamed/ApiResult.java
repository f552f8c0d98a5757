package unnamed;

/**
 * There are no setters here. A plain instance reports false and a null message.
 */
public class ApiResult {
	private boolean success;
	private String message;

	public boolean isSuccess() {
		return success;
	}


	public String getMessage() {
		return message;
	}

	
}
