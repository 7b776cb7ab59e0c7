// Stand-in for the public map service's geocoder (PApiServices.SvrGeocode): it places an address at the capital of the province the address starts with, without calling any outside server.
package cn.cerc.local.cn.amap;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SvrGeocode {
    /** Province (as an address starts) and the "longitude,latitude" of its capital. */
    private static final Map<String, String> PROVINCES = new LinkedHashMap<>();

    static {
        String[][] items = { { "北京", "116.407,39.904" }, { "天津", "117.200,39.084" }, { "河北", "114.515,38.042" },
                { "山西", "112.549,37.870" }, { "内蒙古", "111.749,40.842" }, { "辽宁", "123.431,41.805" },
                { "吉林", "125.324,43.817" }, { "黑龙江", "126.535,45.803" }, { "上海", "121.474,31.230" },
                { "江苏", "118.797,32.060" }, { "浙江", "120.155,30.274" }, { "安徽", "117.227,31.820" },
                { "福建", "119.296,26.074" }, { "江西", "115.858,28.683" }, { "山东", "117.120,36.651" },
                { "河南", "113.625,34.746" }, { "湖北", "114.305,30.593" }, { "湖南", "112.939,28.228" },
                { "广东", "113.264,23.129" }, { "广西", "108.366,22.817" }, { "海南", "110.199,20.044" },
                { "重庆", "106.551,29.563" }, { "四川", "104.066,30.573" }, { "贵州", "106.630,26.647" },
                { "云南", "102.833,24.880" }, { "西藏", "91.117,29.647" }, { "陕西", "108.940,34.341" },
                { "甘肃", "103.834,36.061" }, { "青海", "101.778,36.617" }, { "宁夏", "106.231,38.487" },
                { "新疆", "87.617,43.826" }, { "台湾", "121.565,25.033" }, { "香港", "114.173,22.320" },
                { "澳门", "113.543,22.187" } };
        for (String[] item : items)
            PROVINCES.put(item[0], item[1]);
    }

    /** headIn address_; gives a row with location_ "longitude,latitude", or fails for an unknown place. */
    public DataSet execute(IHandle handle, DataRow headIn) {
        String address = headIn.getString("address_").trim();
        for (Map.Entry<String, String> item : PROVINCES.entrySet()) {
            if (address.startsWith(item.getKey())) {
                DataSet dataOut = new DataSet();
                dataOut.append().setValue("location_", item.getValue());
                return dataOut.setState(1);
            }
        }
        return new DataSet().setMessage("无法解析地址：" + address);
    }
}
