/**
 * Base type of the key parameters that RsaBlockCipher.init takes.
 */
public class BaseItem {
}
