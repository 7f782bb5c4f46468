/*
 * Plain holder; every field starts null and stays null unless it is set.
 */
package app.news

/** One banner item of `v1/GPDataSource/GetAppConfigNews`. */
class NewsItem {
    var title: String? = null
    var title2: String? = null
    var url: String? = null
    var type: Int? = null
}
