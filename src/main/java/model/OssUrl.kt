/*
 * A single nullable address.
 */
package model

/** Address of one stored bill image, paged through by RalveRenImageFragment. */
class OssUrl {
    var url: String? = null
}
