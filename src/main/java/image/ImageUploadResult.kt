/*
 * Both fields are nullable and start as null.
 */
package image

/** Upload address of one photo: its OSS key and the URL to PUT it to. */
class ImageUploadResult {
    var ossKey: String? = null
    var ossUrl: String? = null
}
