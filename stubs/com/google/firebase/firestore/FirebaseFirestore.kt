// Stand-in for Cloud Firestore, a server that is not served here. It keeps the documents in memory,
// per collection and id, and answers every call with a completed Task.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestore private constructor() {
    internal val collections = HashMap<String, MutableMap<String, Map<String, Any?>>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<Pair<String, Any?>>
) {
    fun whereEqualTo(field: String, value: Any?) = Query(firestore, collectionPath, filters + (field to value))

    fun get(): Task<QuerySnapshot> = synchronized(firestore) {
        val documents = firestore.collections[collectionPath].orEmpty()
            .filterValues { data -> filters.all { (field, value) -> data[field] == value } }
            .values.map(::DocumentSnapshot)
        // The Task is already complete, unlike Firestore, whose get() finishes later.
        Tasks.forResult(QuerySnapshot(documents))
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, collectionPath: String) :
    Query(firestore, collectionPath, emptyList()) {
    fun document(documentPath: String) = DocumentReference(this, documentPath)
}

class DocumentReference internal constructor(private val parent: CollectionReference, private val id: String) {
    fun set(data: Map<String, Any?>): Task<Void> = set(data, SetOptions(false))

    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void> {
        synchronized(parent.firestore) {
            val documents = parent.firestore.collections.getOrPut(parent.collectionPath) { HashMap() }
            // Values are stored as passed, unlike Firestore, which returns whole numbers as Long.
            documents[id] = if (options.merge) documents[id].orEmpty() + data else HashMap(data)
        }
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void> {
        synchronized(parent.firestore) { parent.firestore.collections[parent.collectionPath]?.remove(id) }
        return Tasks.forResult(null)
    }
}

class SetOptions internal constructor(internal val merge: Boolean) {
    companion object {
        @JvmStatic
        fun merge() = SetOptions(true)
    }
}

class QuerySnapshot(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean get() = documents.isEmpty()
}

class DocumentSnapshot(val data: Map<String, Any?>?)
