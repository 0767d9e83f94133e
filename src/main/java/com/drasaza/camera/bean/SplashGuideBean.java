/*
 * Gson fills these nested classes by field name from an adverts reply: list holds groups, each
 * group holds adverts, and the fields keep the JSON's own key names.
 */
package com.drasaza.camera.bean;

import java.util.List;

/**
 * The adverts of one category: splash ad, home banners or server notice.
 */
public class SplashGuideBean extends BaseBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private List<AdvertsBean> adverts;

        public List<AdvertsBean> getAdverts() {
            return adverts;
        }

        /**
         * resource_id, then resource_ver, then the extension from resource_path together name an
         * advert's downloaded file.
         */
        public static class AdvertsBean {
            private String resource_id;
            private String resource_ver;
            private String resource_path;
            private String title;

            public String getResource_id() {
                return resource_id;
            }

            public String getResource_ver() {
                return resource_ver;
            }

            public String getResource_path() {
                return resource_path;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
