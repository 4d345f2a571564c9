/*
 * Selects how HttpTask sends parameters: as a form body for POST or as a query string for GET.
 */
package com.elmevia.tyyd.db.net;

public enum HttpMethod {
    GET,
    POST
}
