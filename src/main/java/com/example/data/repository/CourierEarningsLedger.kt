/*
 * What the courier earned on this device today, job by job (backend id -> price), so the account
 * can show today's figure before the server's history answers.
 */
package com.example.data.repository

data class CourierEarningsLedger(val jobs: Map<Long, Double> = emptyMap())
