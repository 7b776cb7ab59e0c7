// Stand-in for sign-in, which is not rebuilt: every session belongs to the corp and user named in
// settings (session.corpNo, session.userCode, session.userName).
package cn.cerc.mis.core;

import cn.cerc.mis.security.CustomSession;

public class LocalSession extends CustomSession {
}
