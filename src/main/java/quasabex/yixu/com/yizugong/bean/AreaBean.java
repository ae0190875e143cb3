/*
 * Response wrapper for a list of areas, with private fields behind getters. The wrapper has no
 * setters or constructor, so its Success, Message, Error and Data can't be assigned through this
 * class. Each AreaData holds a display name, a Baidu map LatLng, a level, an area id and a count,
 * each with a getter and setter pair.
 */
package quasabex.yixu.com.yizugong.bean;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class AreaBean {
    private boolean Success;
    private String Message;
    private String Error;
    private List<AreaData> Data;

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }

    public List<AreaData> getData() {
        return Data;
    }

    public String getError() {
        return Error;
    }

    public class AreaData{
        /**
         * The field and its accessors keep the spelling nmae, so anything that matches fields by
         * name must use that spelling.
         */
        private String nmae;
        private LatLng latLng;
        private int level;
        private int AreaId;
        private int Num;



        public int getNum() {
            return Num;
        }

        public void setNum(int num) {
            Num = num;
        }

        public int getAreaId() {
            return AreaId;
        }

        public void setAreaId(int areaId) {
            AreaId = areaId;
        }

        public LatLng getLatLng() {
            return latLng;
        }

        public void setLatLng(LatLng latLng) {
            this.latLng = latLng;
        }

        public String getNmae() {
            return nmae;
        }

        public void setNmae(String nmae) {
            this.nmae = nmae;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }
}
