/*
 * Generic one-value callback; password reset passes the new token through it.
 */
package modle;

public interface PassValueInterface<T> {
    void passValue(T value);
}
