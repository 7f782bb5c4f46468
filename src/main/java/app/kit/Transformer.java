/*
 * Single-method conversion of one input value into one output value.
 */
package app.kit;

public interface Transformer<I, O> {
    abstract O transform(I input);
}
