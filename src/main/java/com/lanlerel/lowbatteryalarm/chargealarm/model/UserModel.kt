/*
 * Represents a user as name, email and uid, converting to and from both a map and a JSON string.
 * fromJson parses with String.toMap and then fromMap, so a missing or non-string field throws.
 */
package com.lanlerel.lowbatteryalarm.chargealarm.model

data class UserModel(
    val name: String,
    val email: String,
  val uid: String
) {
    companion object {
        // Factory method to create UserModel from a Map
        fun fromMap(map: Map<String, Any?>): UserModel {
            return UserModel(
                name = map["name"] as String,
                email = map["email"] as String,
                uid = map["uid"] as String
            )
        }

        // Factory method to create UserModel from a JSON string

        fun fromJson(jsonString: String): UserModel{
            val map = jsonString.toMap()
            return fromMap(map)
        }


    }

    /**
     * A null argument keeps the current value, so copyWith(email = "x") changes only email.
     */
    fun copyWith(name:String?=null, email: String?=null, uid: String?=null):UserModel{
        return UserModel(
            name = name ?:this.name,
            email = email ?:this.email,
            uid = uid ?:this.uid,
        )
    }

    fun toMap(): Map<String, Any> {
        return mapOf(
            "name" to name,
            "email" to email,
            "uid" to uid
        )
    }

    fun toJson(): String {
        return toMap().toJson()
    }
}
