// Stand-in for the host server's views API: stores searches and views (dashboards) as the host's web interface does.
package standin;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.zennoren.plugins.views.search.Search;
import org.zennoren.plugins.views.search.db.SearchDbService;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.zennoren.plugins.views.search.views.ViewService;

@Path("views")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ViewsResource {
    private final ViewService viewService;
    private final SearchDbService searchDbService;

    @Inject
    public ViewsResource(ViewService viewService, SearchDbService searchDbService) {
        this.viewService = viewService;
        this.searchDbService = searchDbService;
    }

    @POST
    public ViewDTO createView(ViewDTO view) {
        // Saves the posted view as given; no user or permission check is made here, unlike the
        // host.
        return viewService.save(view);
    }

    @POST
    @Path("search")
    public Search createSearch(Search search) {
        return searchDbService.save(search);
    }
}
