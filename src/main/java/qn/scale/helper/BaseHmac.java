/*
 * Empty abstract base type with no members; HmacCodec extends it.
 */
package qn.scale.helper;

public abstract class BaseHmac {
}
