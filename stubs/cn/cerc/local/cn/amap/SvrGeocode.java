// Stand-in for the public map service's geocoder (PApiServices.SvrGeocode), which is not rebuilt: no map server is reachable here, so every address is answered "not available".
package cn.cerc.local.cn.amap;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SvrGeocode {

    /** headIn address_; the map service is not available, so the call fails and gives no location_. */
    public DataSet execute(IHandle handle, DataRow headIn) {
        return new DataSet().setMessage("地图服务不可用，无法解析地址：" + headIn.getString("address_"));
    }
}
