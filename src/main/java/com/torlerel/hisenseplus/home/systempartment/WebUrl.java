package com.torlerel.hisenseplus.home.systempartment;

import java.util.List;

/**
 * The dictionary service's reply that jumpToWeb reads: {data:{list:[{remark}]}}, where each remark is
 * itself JSON text, {AREA_CODE, BASE_URL}: a community and the address of its neighbourhood pages.
 */
public class WebUrl {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String remark;

            public String getRemark() {
                return remark;
            }
        }
    }

    public static class RemarkBean {
        private String AREA_CODE;
        private String BASE_URL;

        public String getAREA_CODE() {
            return AREA_CODE;
        }

        public String getBASE_URL() {
            return BASE_URL;
        }
    }
}
