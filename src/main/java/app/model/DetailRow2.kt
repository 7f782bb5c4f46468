package app.model

/** One label / value row of the trade detail page. */
class DetailRow2(val label: String?, val value: String?)
