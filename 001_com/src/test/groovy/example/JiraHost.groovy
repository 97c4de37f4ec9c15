/*
 * The host's part: a script host points Unirest at its Jira site and gives it a JSON mapper
 * before running library code. Here the site is the Jira stand-in on this machine.
 */
package example

import com.zaldaria.hapi.utils.MappingUtils
import io.github.openunirest.http.ObjectMapper
import io.github.openunirest.http.Unirest
import org.apache.http.HttpHost
import org.apache.http.HttpRequest
import org.apache.http.conn.routing.HttpRoute
import org.apache.http.impl.client.HttpClientBuilder
import org.apache.http.impl.conn.DefaultRoutePlanner
import org.apache.http.protocol.HttpContext

class JiraHost {
    /**
     * Sends the library's relative paths to {@code host}:{@code port}.
     */
    static void configure(String host, int port) {
        def site = new HttpHost(host, port)
        Unirest.setHttpClient(HttpClientBuilder.create()
                .setRoutePlanner(new DefaultRoutePlanner(null) {
                    @Override
                    HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) {
                        super.determineRoute(target ?: site, request, context)
                    }
                })
                .build())
        Unirest.setObjectMapper(new ObjectMapper() {
            @Override
            <T> T readValue(String value, Class<T> valueType) {
                MappingUtils.objectMapper.readValue(value, valueType)
            }

            @Override
            String writeValue(Object value) {
                MappingUtils.objectMapper.writeValueAsString(value)
            }
        })
    }
}
