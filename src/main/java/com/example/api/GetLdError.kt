package com.example.api

/** Same as [ldError]; kept apart from it because both compile to `getLdError(Throwable)`. */
fun getLdError(t: Throwable): LdError = t.ldError
