// Stand-in for the framework's marker of a service bean.
package cn.cerc.mis.core;

public interface IService {
}
