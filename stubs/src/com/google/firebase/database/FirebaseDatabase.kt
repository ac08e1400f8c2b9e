// Stand-in for com.google.firebase:firebase-database (FirebaseDatabase): one in-memory JSON tree per
// process, loaded on first getInstance() from the seed file (system property "stubs.rtdb.seed", else
// stubs/data/rtdb-seed.json under the working directory; no file gives an empty tree).
package com.google.firebase.database

class FirebaseDatabase private constructor() {
    internal val repo = Repo()

    /** Nothing is stored on disk here, so this has no effect. */
    fun setPersistenceEnabled(isEnabled: Boolean) = Unit

    fun getReference(): DatabaseReference = DatabaseReference(repo, emptyList())

    fun getReference(path: String): DatabaseReference = DatabaseReference(repo, Nodes.parsePath(path))

    companion object {
        @Volatile
        private var instance: FirebaseDatabase? = null

        @JvmStatic
        fun getInstance(): FirebaseDatabase =
            instance ?: synchronized(this) { instance ?: FirebaseDatabase().also { instance = it } }

        /** Stand-in only, for tests: removes every listener and reloads the tree from the seed file. */
        @JvmStatic
        fun resetToSeed() = getInstance().repo.reset()
    }
}
