// Stand-in for the framework's AMap (高德地图) point: a named place with its address and its
// longitude and latitude. The stand-in only holds the values; it does not geocode over the network.
package cn.cerc.local.cn.amap;

import java.util.Objects;

public class AMapInfo {
    private String name = "";
    private String address = "";
    private double longitude;
    private double latitude;

    public String getName() {
        return name;
    }

    public AMapInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public AMapInfo setAddress(String address) {
        this.address = address;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public AMapInfo setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public AMapInfo setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AMapInfo other && name.equals(other.name) && address.equals(other.address)
                && longitude == other.longitude && latitude == other.latitude;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, address, longitude, latitude);
    }
}
