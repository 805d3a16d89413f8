package com.example.api

/**
 * A transport-level failure: the request didn't reach a usable HTTP response.
 * Distinct from [ApiRefusal], which means the server did answer but refused.
 */
class ApiOffline : Exception("Cannot reach server")
