/*
 * Every field is nullable. action holds an InterceptType value: 0 for ignore, 1 for intercept.
 */
package intercept

import org.joda.time.DateTime

/** One intercept / ignore decision sent to `v1/GPInterceptLogService/Upload`. */
class InterceptLog {
    var billCode: String? = null
    var typeCode: Int? = null
    var scanTime: DateTime? = null
    var scanType: String? = null
    var code: String? = null
    var status: Int? = null
    var action: Int? = null
}
