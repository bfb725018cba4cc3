// Stand-in for the host server's REST error handling: a refused call answers its status with the reason as JSON.
package standin;

import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

public class WebApplicationExceptionMapper implements ExceptionMapper<WebApplicationException> {
    @Override
    public Response toResponse(WebApplicationException exception) {
        final Response response = exception.getResponse();
        if (response.hasEntity() || exception.getMessage() == null) {
            return response;
        }
        return Response.fromResponse(response)
                .type(MediaType.APPLICATION_JSON_TYPE)
                .entity(Map.of("message", exception.getMessage()))
                .build();
    }
}
