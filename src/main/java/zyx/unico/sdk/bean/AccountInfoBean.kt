package zyx.unico.sdk.bean

/** The account part of the server config; the app reads none of its fields yet. */
class AccountInfoBean
