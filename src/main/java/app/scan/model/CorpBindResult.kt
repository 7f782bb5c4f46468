/*
 * Plain data holder whose fields are all nullable and start as null.
 */
package app.scan.model

/** Binding state of a courier brand for the scanned bill (`corpbindresults`). */
class CorpBindResult {
    var typeCode: Int? = null
    var status: Int? = null
    var code: Int? = null
    var message: String? = null
}
