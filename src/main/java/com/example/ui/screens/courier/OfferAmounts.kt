/*
 * Amounts a courier may offer on a job: the job's price raised by each of its offer steps, kept
 * under the job's offer ceiling when it has one.
 */
package com.example.ui.screens.courier

import com.example.api.NetworkJob

fun offerAmounts(job: NetworkJob): List<Double> =
    job.offerSteps.map { job.price + it }
        .filter { job.offerMax == null || it <= job.offerMax }
        .distinct()
