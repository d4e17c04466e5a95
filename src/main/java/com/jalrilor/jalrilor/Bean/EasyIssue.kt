/*
 * Lists services, each holding its jobs, under the shared base Header.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/**
 * body is nullable, so callers must handle a missing list.
 */
data class EasyIssue(val header: Header, val body: List<Body>?) {
    data class Body(val serviceId: Int, val serviceName: String, val serviceJob: List<ServiceJob>) {
        data class ServiceJob(val serviceJobId: Int, val serviceJobName: String, val serviceJobDesc: String)
    }
}
