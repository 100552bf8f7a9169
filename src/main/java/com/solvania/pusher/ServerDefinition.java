/*
 * Holds the push server's base URL, ending with a slash.
 */
package com.solvania.pusher;

class ServerDefinition {
    final static String DOMAIN = "https://push.service.example/";
}
