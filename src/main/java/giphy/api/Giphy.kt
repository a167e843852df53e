package giphy.api

import ly.img.android.lannovo.giphy.data.GiphyResponse
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The Giphy sticker API: the trending feed and the search, a page of [limit] items from [offset].
 */
interface Giphy {

    @GET("v1/stickers/trending")
    suspend fun trending(
        @Query("api_key") apiKey: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("rating") rating: String?,
    ): GiphyResponse

    @GET("v1/stickers/search")
    suspend fun search(
        @Query("api_key") apiKey: String,
        @Query("q") query: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("rating") rating: String?,
        @Query("lang") language: String?,
    ): GiphyResponse

    companion object {
        /** The system property `giphy.url` points the client at another server (a local one in tests and runs). */
        const val BASE_URL_PROPERTY = "giphy.url"

        fun create(): Giphy = Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY) ?: "https://api.giphy.com/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Giphy::class.java)
    }
}
