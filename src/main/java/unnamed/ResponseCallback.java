package unnamed;

/**
 * The answer of one server request: onSuccess with the parsed data, or onFailure with a code and message.
 */
public abstract class ResponseCallback<T> {
    public abstract void onSuccess(T data);

    public abstract void onFailure(int code, String errorMsg);
}
