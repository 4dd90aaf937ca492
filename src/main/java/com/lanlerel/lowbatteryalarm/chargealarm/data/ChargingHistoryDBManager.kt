/*
 * Stores charging sessions as rows of one SQLite table and reads them back as ChargingHistoryModel
 * objects. The only instance comes from getInstance and is built with the application context, so
 * every caller shares it. Writes go through toContentValues, and reads go through
 * createModelFromCursor. The today, week and by-date reads compute millisecond bounds with
 * Calendar and pass them to getChargingHistoryForSpecificTime, which filters on the plug time
 * column. A schema version change drops and recreates the table, which discards stored rows.
 */
package com.lanlerel.lowbatteryalarm.chargealarm.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.lanlerel.lowbatteryalarm.chargealarm.model.ChargingHistoryModel
import java.util.Calendar
import java.util.Date

/**
 * The constructor is private, so instances come only from getInstance in the companion.
 */
class ChargingHistoryDBManager private constructor(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    /**
     * The application context is kept rather than the passed one, so the long-lived singleton does
     * not hold on to an activity.
     */
    private val applicationContext = context.applicationContext

    init {
        // Create the table right away if the database file doesn't exist yet
        if (!databaseExists(applicationContext)) {
            // Opening writableDatabase on a new file already makes SQLiteOpenHelper call onCreate,
            // and CREATE TABLE IF NOT EXISTS makes this second call harmless.
            onCreate(writableDatabase)
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // AUTOINCREMENT keeps ids rising and never reuses a deleted id, which
        // getLastChargingHistory relies on to find the newest row.
        val createTableQuery = """
            CREATE TABLE IF NOT EXISTS $TABLE_NAME (
                $COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT,
                $COLUMN_CHARGE_START_PERCENTAGE INTEGER,
                $COLUMN_CHARGE_STOP_PERCENTAGE INTEGER,
                $COLUMN_PLUG_CHARGE_TIME INTEGER,
                $COLUMN_UNPLUG_CHARGE_TIME INTEGER,
                $COLUMN_TOTAL_CHARGE_TIME INTEGER,
                $COLUMN_CHARGE_PERCENTAGE INTEGER
            )
        """.trimIndent()
        db.execSQL(createTableQuery)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Handle database schema upgrades here
        // For simplicity, we'll just drop the existing table and recreate it
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        // Every stored history row is lost whenever DATABASE_VERSION rises.
        onCreate(db)
    }

    // Function to check if a table exists
    private fun isTableExists(db: SQLiteDatabase, tableName: String): Boolean {
        // sqlite_master lists schema objects, and a count above zero means the table is present.
        val query = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?"
        db.rawQuery(query, arrayOf("table", tableName)).use { cursor ->
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                return true
            }
        }
        // Reached when the cursor is empty or the count is zero.
        return false
    }

    /**
     * Does nothing when the database file already exists; otherwise opening writableDatabase
     * creates the file, and the table check guards against a second CREATE.
     */
    fun initializeDatabase() {
        // Check if the database exists before attempting to create tables
        if (!databaseExists(applicationContext)) {
            // use closes the SQLiteDatabase when the block ends; SQLiteOpenHelper reopens it on
            // the next writableDatabase or readableDatabase access.
            writableDatabase.use { writableDatabase ->
                // Check if the table exists before creating it
                if (!isTableExists(writableDatabase, TABLE_NAME)) {
                    onCreate(writableDatabase)
                }
            }
        }
    }

    /**
     * The id is left out, so inserts get a fresh AUTOINCREMENT id and updates never change a row's
     * id.
     */
    private fun ChargingHistoryModel.toContentValues(): ContentValues {
        return ContentValues().apply {
            put(COLUMN_CHARGE_START_PERCENTAGE, chargeStartPercentage)
            put(COLUMN_CHARGE_STOP_PERCENTAGE, chargeStopPercentage)
            put(COLUMN_PLUG_CHARGE_TIME, plugChargeTime)
            put(COLUMN_UNPLUG_CHARGE_TIME, unplugChargeTime)
            put(COLUMN_TOTAL_CHARGE_TIME, totalChargeTime)
            put(COLUMN_CHARGE_PERCENTAGE, chargePercentage)
        }
    }

    // Function to convert a Cursor to ChargingHistory object
    private fun createModelFromCursor(cursor: Cursor) : ChargingHistoryModel {
        // getColumnIndexOrThrow throws IllegalArgumentException if a column name is missing from
        // the cursor.
        return ChargingHistoryModel(
            id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)),
            chargeStartPercentage = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHARGE_START_PERCENTAGE)),
            chargeStopPercentage = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHARGE_STOP_PERCENTAGE)),
            plugChargeTime = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_PLUG_CHARGE_TIME)),
            unplugChargeTime = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_UNPLUG_CHARGE_TIME)),
            totalChargeTime = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TOTAL_CHARGE_TIME)),
            chargePercentage = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHARGE_PERCENTAGE))
        )
    }

    fun insertChargingHistory(chargingHistory: ChargingHistoryModel) {
        val db = writableDatabase
        val values = chargingHistory.toContentValues()
        db.insert(TABLE_NAME, null, values)
    }

    /**
     * With no selection and no ordering, every row comes back in whatever order SQLite returns.
     */
    fun getAllChargingHistory(): List<ChargingHistoryModel> {
        val db = readableDatabase
        val cursor = db.query(
            TABLE_NAME,
            null,
            null,
            null,
            null,
            null,
            null
        )

        // use closes the cursor even if building a model throws.
        return cursor.use {
            val chargingHistoryList = mutableListOf<ChargingHistoryModel>()
            while (cursor.moveToNext()) {
                val chargingHistory = createModelFromCursor(cursor)
                chargingHistoryList.add(chargingHistory)
            }
            chargingHistoryList
        }
    }

    /**
     * The newest row is the one with the highest id; the result is null when the table is empty.
     */
    fun getLastChargingHistory(): ChargingHistoryModel? {
        val db = readableDatabase
        val orderBy = "$COLUMN_ID DESC"
        val limit = "1"
        val cursor = db.query(
            TABLE_NAME,
            null,
            null,
            null,
            null,
            null,
            orderBy,
            limit
        )

        return cursor.use {
            if (cursor.moveToFirst()) {
                createModelFromCursor(cursor)
            } else {
                null
            }
        }
    }

    /**
     * BETWEEN includes both ends, so from 1000 and to 2000 match plug times 1000 and 2000. The
     * bounds are bound as text, and SQLite applies the column's INTEGER affinity to them, so the
     * comparison is numeric.
     */
    fun getChargingHistoryForSpecificTime(from : Long, to : Long): List<ChargingHistoryModel> {
        val db = readableDatabase
        val selection = "$COLUMN_PLUG_CHARGE_TIME BETWEEN ? AND ?"
        val selectionArgs = arrayOf(from.toString(), to.toString())

        val cursor = db.query(
            TABLE_NAME,
            null,
            selection,
            selectionArgs,
            null,
            null,
            null
        )

        return cursor.use {
            val chargingHistoryList = mutableListOf<ChargingHistoryModel>()
            while (cursor.moveToNext()) {
                val chargingHistory = createModelFromCursor(cursor)
                chargingHistoryList.add(chargingHistory)
            }
            chargingHistoryList
        }
    }

    fun getChargingHistoryForToday(): List<ChargingHistoryModel> {
        // MILLISECOND is left unchanged, so at 14:30:12.345 startOfDay becomes 00:00:00.345 of the
        // same day.
        Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            val startOfDay: Long = timeInMillis
            val currentTime: Long = System.currentTimeMillis()
            // This return inside apply returns from the whole function.
            return getChargingHistoryForSpecificTime(startOfDay, currentTime)
        }
    }

    fun getChargingHistoryForWeek(): List<ChargingHistoryModel> {
        val calendar = Calendar.getInstance()
        // At 10:00 on a Wednesday, the start becomes the previous Wednesday at 00:00, so the range
        // covers seven full days plus today so far.
        calendar.add(Calendar.DAY_OF_YEAR, -7)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)

        val startOfWeek: Long = calendar.timeInMillis
        val currentTime: Long = System.currentTimeMillis()

        return getChargingHistoryForSpecificTime(startOfWeek, currentTime)
    }

    /**
     * The day is taken in the default time zone of Calendar.getInstance().
     */
    fun getChargingHistoryByDate(date: Date): List<ChargingHistoryModel> {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val startOfDay: Long = calendar.timeInMillis
        // The same calendar is reused, so the date stays fixed and only the time moves to the last
        // second of that day.
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        val endOfDay: Long = calendar.timeInMillis

        return getChargingHistoryForSpecificTime(startOfDay, endOfDay)
    }

    /**
     * This matches whichever row has the model's id, not necessarily the newest row, and rewrites
     * all six data columns.
     */
    fun updateLastChargingHistory(updatedHistory: ChargingHistoryModel) {
        val id = updatedHistory.id
        val db: SQLiteDatabase = writableDatabase
        val values = updatedHistory.toContentValues()
        db.update(TABLE_NAME, values, "id = ?", arrayOf(id.toString()))
    }

    /**
     * Deletes only the row with the model's id and does nothing when the id is null.
     */
    fun removeLastEntry(lastEntry: ChargingHistoryModel) {
        val id = lastEntry.id
        if (id != null) {
            val db: SQLiteDatabase = writableDatabase
            db.delete(TABLE_NAME, "id = ?", arrayOf(id.toString()))
        }
    }

    companion object {
        // Table name and columns
        private const val TABLE_NAME = "charging_history"
        private const val COLUMN_ID = "id"
        /**
         * Column names are stored in the schema, so renaming them requires a version change that
         * triggers onUpgrade.
         */
        private const val COLUMN_CHARGE_START_PERCENTAGE = "chargeStartPercentage"
        private const val COLUMN_CHARGE_STOP_PERCENTAGE = "chargeStopPercentage"
        private const val COLUMN_PLUG_CHARGE_TIME = "plugChargeTime"
        private const val COLUMN_UNPLUG_CHARGE_TIME = "unplugChargeTime"
        private const val COLUMN_TOTAL_CHARGE_TIME = "totalChargeTime"
        private const val COLUMN_CHARGE_PERCENTAGE = "chargePercentage"

        // Database name and version
        private const val DATABASE_NAME = "charging_history.db"
        /**
         * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases.
         */
        private const val DATABASE_VERSION = 1

        // Singleton instance
        @Volatile
        private var instance: ChargingHistoryDBManager? = null

        // Method to get the singleton instance with Application context
        fun getInstance(context: Context): ChargingHistoryDBManager {
            // The first volatile read skips locking once the instance exists; the re-check inside
            // synchronized stops two threads from each building one.
            return instance ?: synchronized(this) {
                instance ?: run {
                    val applicationContext = context.applicationContext
                    ChargingHistoryDBManager(applicationContext).also { instance = it }
                }
            }
        }

        // Function to check if the database exists
        fun databaseExists(context: Context): Boolean {
            // getDatabasePath only resolves the path, so exists is true only after the database
            // has been opened once.
            val dbFile = context.getDatabasePath(DATABASE_NAME)
            return dbFile.exists()
        }
    }
}
