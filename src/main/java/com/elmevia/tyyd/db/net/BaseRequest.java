/*
 * Empty base type that HttpTask extends; it declares no members.
 */
package com.elmevia.tyyd.db.net;

public class BaseRequest {
}
