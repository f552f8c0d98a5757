package unnamed;

/**
 * The raw answer of a server request: the response text, or an HTTP / network failure.
 */
public abstract class StringCallback extends ResponseCallback<String> {
}
