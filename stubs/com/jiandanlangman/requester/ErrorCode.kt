// Stand-in for the com.jiandanlangman.requester error codes (see Requester.kt).
package com.jiandanlangman.requester

enum class ErrorCode {
    /** The server answered with success and the answer was parsed. */
    NO_ERROR,
    /** The server answered with an error status but a parsable answer. */
    CUSTOM_ERROR,
    /** No answer: no address, no connection, or the request failed on the way. */
    NETWORK_ERROR,
    /** An answer that could not be parsed into the type asked for. */
    PARSE_ERROR
}
