/*
 * Request body for one photo; every field is nullable and defaults to null.
 */
package image

/** One photo for which `v1/GPImageUploadService/GenerateOssUrl` hands out an upload address. */
class ImageUploadRequest {
    var billCode: String? = null
    var fileName: String? = null
    var scanTypeCode: String? = null
    var loginUser: String? = null
    var scanSiteCode: String? = null
}
