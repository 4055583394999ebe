/*
 * Declares the server's HTTP endpoints as a Retrofit interface that ApiClient turns into a
 * service; its client adds the bearer token, so no method takes one. Every method is a suspend
 * function returning Response. A non-2xx status therefore comes back as a value to check with
 * isSuccessful, while network failures still throw. Reads are GETs and every change is a POST,
 * edits and deletes included. Ids travel in the path or, for historia and dziennik, in the JSON
 * body.
 */
package pl.evtatro.mobile.data.api

import pl.evtatro.mobile.data.model.ActiveTrailDto
import pl.evtatro.mobile.data.model.ApiResponse
import pl.evtatro.mobile.data.model.ChangePasswordRequest
import pl.evtatro.mobile.data.model.ChatLastIdDto
import pl.evtatro.mobile.data.model.ChatMessageDto
import pl.evtatro.mobile.data.model.ChatSendRequest
import pl.evtatro.mobile.data.model.ChatUserDto
import pl.evtatro.mobile.data.model.CompanyCreateRequest
import pl.evtatro.mobile.data.model.CompanyDto
import pl.evtatro.mobile.data.model.CompanyEditRequest
import pl.evtatro.mobile.data.model.DutyCompanyDto
import pl.evtatro.mobile.data.model.DziennikAddRequest
import pl.evtatro.mobile.data.model.DziennikDeleteRequest
import pl.evtatro.mobile.data.model.DziennikEditRequest
import pl.evtatro.mobile.data.model.DziennikEntryDto
import pl.evtatro.mobile.data.model.FireDangerDto
import pl.evtatro.mobile.data.model.FireEditRequest
import pl.evtatro.mobile.data.model.FireLastIdsDto
import pl.evtatro.mobile.data.model.FireReportDto
import pl.evtatro.mobile.data.model.FireReportRequest
import pl.evtatro.mobile.data.model.FlightActiveTrailDto
import pl.evtatro.mobile.data.model.FlightStatusResponse
import pl.evtatro.mobile.data.model.GpsIntervalResponse
import pl.evtatro.mobile.data.model.GpsPointRequest
import pl.evtatro.mobile.data.model.HistoriaDeleteRequest
import pl.evtatro.mobile.data.model.HistoriaEntryDto
import pl.evtatro.mobile.data.model.LoginRequest
import pl.evtatro.mobile.data.model.LoginResponse
import pl.evtatro.mobile.data.model.PatrolCompanyDto
import pl.evtatro.mobile.data.model.PilotCompanyDto
import pl.evtatro.mobile.data.model.PilotShareRequest
import pl.evtatro.mobile.data.model.PilotShareTargetDto
import pl.evtatro.mobile.data.model.RdlpDto
import pl.evtatro.mobile.data.model.ShareFireRequest
import pl.evtatro.mobile.data.model.ShareTargetDto
import pl.evtatro.mobile.data.model.TrailDto
import pl.evtatro.mobile.data.model.UserApiResponse
import pl.evtatro.mobile.data.model.UserCreateRequest
import pl.evtatro.mobile.data.model.UserDto
import pl.evtatro.mobile.data.model.UserEditRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    // ── Auth ──
    @POST("/api/login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    /**
     * Each path starts with a slash, so Retrofit resolves it against the host root and drops any
     * path part of the base URL. A base URL ending in /app/ still requests /api/me at the root.
     */
    @GET("/api/me")
    suspend fun getMe(): Response<UserDto>

    @POST("/api/change-password")
    suspend fun changePassword(@Body request: ChangePasswordRequest): Response<ApiResponse>

    // ── Companies ──
    @GET("/api/companies")
    suspend fun getCompanies(): Response<List<CompanyDto>>

    @POST("/api/companies/add")
    suspend fun addCompany(@Body request: CompanyCreateRequest): Response<ApiResponse>

    /**
     * {id} is filled from the Int argument, so editCompany(7, req) posts req as Gson JSON to
     * /api/companies/7/edit.
     */
    @POST("/api/companies/{id}/edit")
    suspend fun editCompany(
        @Path("id") id: Int,
        @Body request: CompanyEditRequest,
    ): Response<ApiResponse>

    @POST("/api/companies/{id}/delete")
    suspend fun deleteCompany(@Path("id") id: Int): Response<ApiResponse>

    // ── Users ──
    @GET("/api/users")
    suspend fun getUsers(): Response<List<UserDto>>

    /**
     * Adding and editing users are the only calls here that answer with UserApiResponse instead of
     * ApiResponse; deleteUser still uses ApiResponse.
     */
    @POST("/api/users/add")
    suspend fun addUser(@Body request: UserCreateRequest): Response<UserApiResponse>

    @POST("/api/users/{userId}/edit")
    suspend fun editUser(
        @Path("userId") userId: Int,
        @Body request: UserEditRequest,
    ): Response<UserApiResponse>

    @POST("/api/users/{userId}/delete")
    suspend fun deleteUser(@Path("userId") userId: Int): Response<ApiResponse>

    // ── Fires ──
    @GET("/api/fires")
    suspend fun getFires(): Response<List<FireReportDto>>

    @GET("/api/fires/shared")
    suspend fun getSharedFires(): Response<List<FireReportDto>>

    /**
     * Returns a FireLastIdsDto rather than reports, so comparing it with stored values needs no
     * full list download.
     */
    @GET("/api/fires/last-ids")
    suspend fun getFireLastIds(): Response<FireLastIdsDto>

    @GET("/api/fire-danger")
    suspend fun getFireDanger(): Response<FireDangerDto>

    /**
     * Fire share targets sit under /api/fire/{fireId} in the singular, unlike the /api/fires list
     * paths; pilots follow the same pattern with /api/pilot/{id}.
     */
    @GET("/api/fire/{fireId}/share-targets")
    suspend fun getShareTargets(@Path("fireId") fireId: Int): Response<List<ShareTargetDto>>

    // ── Patrol ──
    @POST("/patrol/start")
    suspend fun patrolStart(): Response<ApiResponse>

    /**
     * The start and end calls for patrol, flight and duty send no body and no id. The only thing
     * tying them to a user is the Authorization header, and with no saved token they go out
     * without one.
     */
    @POST("/patrol/end")
    suspend fun patrolEnd(): Response<ApiResponse>

    @GET("/api/patrol/gps-interval")
    suspend fun getGpsInterval(): Response<GpsIntervalResponse>

    @GET("/api/patrol/trail/{patrolLogId}")
    suspend fun getTrail(@Path("patrolLogId") patrolLogId: Int): Response<TrailDto>

    /**
     * Patrol and flight positions share GpsPointRequest but post to different paths,
     * /api/patrol/gps here and /api/flight/gps below. The caller picks the method for the tracking
     * mode it runs.
     */
    @POST("/api/patrol/gps")
    suspend fun sendGps(@Body request: GpsPointRequest): Response<ApiResponse>

    @GET("/api/patrol/active-trails")
    suspend fun getActiveTrails(): Response<List<ActiveTrailDto>>

    // ── Flight ──
    @GET("/api/my-flight-status")
    suspend fun getMyFlightStatus(): Response<FlightStatusResponse>

    @POST("/flight/start")
    suspend fun flightStart(): Response<ApiResponse>

    @POST("/flight/end")
    suspend fun flightEnd(): Response<ApiResponse>

    // ── Duty ──
    @POST("/duty/start")
    suspend fun dutyStart(): Response<ApiResponse>

    @POST("/duty/end")
    suspend fun dutyEnd(): Response<ApiResponse>

    // ── Fires (actions) ──
    @POST("/fire/report")
    suspend fun reportFire(@Body request: FireReportRequest): Response<ApiResponse>

    /**
     * Resolve and confirm carry no body; the report id in the path is the whole request.
     */
    @POST("/fire/{reportId}/resolve")
    suspend fun resolveFire(@Path("reportId") reportId: Int): Response<ApiResponse>

    @POST("/fire/{reportId}/confirm")
    suspend fun confirmFire(@Path("reportId") reportId: Int): Response<ApiResponse>

    @POST("/fire/{reportId}/edit")
    suspend fun editFire(
        @Path("reportId") reportId: Int,
        @Body request: FireEditRequest,
    ): Response<ApiResponse>

    @POST("/fire/{fireId}/share")
    suspend fun shareFire(
        @Path("fireId") fireId: Int,
        @Body request: ShareFireRequest,
    ): Response<ApiResponse>

    @GET("/api/duty")
    suspend fun getDuty(): Response<List<DutyCompanyDto>>

    // ── Rdlp ──
    @GET("/api/rdlp")
    suspend fun getRdlpList(): Response<List<RdlpDto>>

    // ── Historia ──
    @GET("/api/historia")
    suspend fun getHistoria(
        @Query("company_id") companyId: Int? = null,
        @Query("user_id") userId: Int? = null,
        @Query("rola") rola: String? = null,
        @Query("date_from") dateFrom: String? = null,
        @Query("date_to") dateTo: String? = null,
    ): Response<List<HistoriaEntryDto>>

    /**
     * In getHistoria above and getDziennik below, Retrofit leaves out any query parameter that is
     * null. Only companyId = 3 gives /api/historia?company_id=3, and no arguments gives an
     * unfiltered request. Date strings are sent exactly as passed, with no formatting.
     */
    @POST("/historia/delete")
    suspend fun deleteHistoria(@Body request: HistoriaDeleteRequest): Response<ApiResponse>

    // ── Dziennik ──
    @GET("/api/dziennik")
    suspend fun getDziennik(
        @Query("company_id") companyId: Int? = null,
        @Query("user_id") userId: Int? = null,
        @Query("date_from") dateFrom: String? = null,
        @Query("date_to") dateTo: String? = null,
    ): Response<List<DziennikEntryDto>>

    /**
     * Same path as getDziennik, told apart only by POST versus GET. Edit and delete use separate
     * /edit and /delete paths with their ids in the body.
     */
    @POST("/api/dziennik")
    suspend fun addDziennik(@Body request: DziennikAddRequest): Response<ApiResponse>

    @POST("/api/dziennik/edit")
    suspend fun editDziennik(@Body request: DziennikEditRequest): Response<ApiResponse>

    @POST("/api/dziennik/delete")
    suspend fun deleteDziennik(@Body request: DziennikDeleteRequest): Response<ApiResponse>

    // ── Piloci ──
    @GET("/api/piloci")
    suspend fun getPiloci(): Response<List<PilotCompanyDto>>

    /**
     * Pilot sharing has the same shape as fire sharing: a JSON body posted to /pilot/{id}/share,
     * with targets listed by getPilotShareTargets.
     */
    @POST("/pilot/{id}/share")
    suspend fun sharePilot(
        @Path("id") id: Int,
        @Body request: PilotShareRequest,
    ): Response<ApiResponse>

    @GET("/api/pilot/{id}/share-targets")
    suspend fun getPilotShareTargets(@Path("id") id: Int): Response<List<PilotShareTargetDto>>

    // ── Patrole ──
    @GET("/api/patrole")
    suspend fun getPatrole(): Response<List<PatrolCompanyDto>>

    // ── Chat ──
    @GET("/api/chat/messages")
    suspend fun getChatMessages(@Query("after") after: Int): Response<List<ChatMessageDto>>

    /**
     * getChatMessages above takes after as a required Int, unlike the optional filters, so every
     * call sends it.
     */
    @POST("/api/chat/send")
    suspend fun sendChatMessage(@Body request: ChatSendRequest): Response<ApiResponse>

    @GET("/api/chat/users")
    suspend fun getChatUsers(): Response<List<ChatUserDto>>

    @GET("/api/chat/last-id")
    suspend fun getChatLastId(): Response<ChatLastIdDto>

    // ── Flight GPS ──
    @POST("/api/flight/gps")
    suspend fun sendFlightGps(@Body request: GpsPointRequest): Response<ApiResponse>

    @GET("/api/flight/active-trails")
    suspend fun getFlightActiveTrails(): Response<List<FlightActiveTrailDto>>

    // ── Admin ──
    @POST("/admin/patrol/{userId}/end")
    suspend fun adminPatrolEnd(@Path("userId") userId: Int): Response<ApiResponse>

    /**
     * Admin end calls name the target user in the path, unlike the self-service end calls that
     * carry no id. Each activity has its own path: /admin/patrol, /admin/duty and /admin/flight.
     */
    @POST("/admin/duty/{userId}/end")
    suspend fun adminDutyEnd(@Path("userId") userId: Int): Response<ApiResponse>

    @POST("/admin/flight/{userId}/end")
    suspend fun adminFlightEnd(@Path("userId") userId: Int): Response<ApiResponse>
}
