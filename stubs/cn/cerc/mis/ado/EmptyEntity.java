// Stand-in for the framework's entity without fields, for a service part that carries nothing.
package cn.cerc.mis.ado;

public class EmptyEntity extends CustomEntity {
}
