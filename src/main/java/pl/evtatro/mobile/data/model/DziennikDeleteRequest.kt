/*
 * Delete request that names the entry only by its id.
 */
package pl.evtatro.mobile.data.model

data class DziennikDeleteRequest(val id: Int)
