/*
 * Request body that carries only a new company name.
 */
package pl.evtatro.mobile.data.model

data class CompanyEditRequest(val name: String)
