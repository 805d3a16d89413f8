package com.example.api

/**
 * Thrown when the server handled the request and rejected it. [refusal]
 * carries the HTTP code and the server's `detail` (see [ServerRefusal]); the
 * message is the detail, or "HTTP <code>" when there is none.
 */
class ApiRefusal(val refusal: ServerRefusal) : Exception(refusal.detail ?: "HTTP ${refusal.httpCode}")
