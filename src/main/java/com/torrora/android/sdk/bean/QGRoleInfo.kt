/*
 * A game role's details; submitRoleInfo sends every field to the account server, nulls included.
 */
package com.torrora.android.sdk.bean

class QGRoleInfo {
    var roleId: String? = null
    var roleName: String? = null
    var roleLevel: String? = null
    var serverId: String? = null
    var serverName: String? = null
    var vipLevel: String? = null
    var rolePartyName: String? = null
    var roleBalance: String? = null
}
