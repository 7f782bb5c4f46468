/*
 * Lists six HTTP request methods as enum constants.
 */
package http;

public enum HttpMethod {
    DELETE,
    GET,
    HEAD,
    POST,
    PUT,
    OPTIONS;

    private HttpMethod() {
    }
}
