package report

/** An error handed to the crash reporter with its message and cause. */
class ReportedException(message: String?, cause: Throwable?) : Exception(message, cause)
