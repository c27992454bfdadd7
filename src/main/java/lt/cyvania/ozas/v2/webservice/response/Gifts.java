package lt.cyvania.ozas.v2.webservice.response;

import java.util.List;

/**
 * Reply of data/get_prizes. prizes is null when there are no prizes to show.
 */
public class Gifts {
    public List<Prize> prizes;
    public String no_prizes_image_url;
    public String fb_connect_image_url;

    public static class Prize {
        public long id;
        public String image_url;
        public String text;
        public int count_left;
    }
}
