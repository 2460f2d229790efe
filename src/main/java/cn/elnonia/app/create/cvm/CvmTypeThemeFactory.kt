/*
 * Holds one current theme, chosen by an integer level, for the whole process and builds theme
 * objects through a per-level cache. setCurrentTheme replaces the level and theme under the write
 * lock. getCurrentTheme reads under the read lock and builds the level-1 theme the first time if
 * none was set. Both paths build themes through createCvmTypeTheme, which reuses a cached theme
 * for a level it has already seen.
 */
package cn.elnonia.app.create.cvm

import java.util.concurrent.locks.ReentrantReadWriteLock

object CvmTypeThemeFactory {
    private val cache by lazy { HashMap<Int, CvmTypeTheme>() }

    private var mCurrentLevel = 1
    private var mCurrentTheme: CvmTypeTheme? = null

    private val mReadWriteLock by lazy {
        ReentrantReadWriteLock()
    }

    fun setCurrentTheme(level: Int) {
        // Read holds must be released before the write lock can be taken, then restored afterwards
        val readCount = if (mReadWriteLock.writeHoldCount == 0) mReadWriteLock.readHoldCount else 0
        val readLock = mReadWriteLock.readLock().apply {
            (0 until readCount).forEach { _ -> unlock() }
        }
        mReadWriteLock.writeLock().apply {
            lock()
            try {
                mCurrentLevel = level
                mCurrentTheme = createCvmTypeTheme(level)
            } finally {
                (0 until readCount).forEach { _ -> readLock.lock() }
                unlock()
            }
        }

    }

    fun getCurrentTheme(): CvmTypeTheme {
        return mReadWriteLock.readLock().let {
            it.lock()
            try {
                // Many readers can hold the read lock at once, so this check is repeated inside
                // synchronized to build the default theme only once.
                if (mCurrentTheme == null) synchronized(this) {
                    if (mCurrentTheme == null) mCurrentTheme = createCvmTypeTheme(1)
                }
                mCurrentTheme!!
            } finally {
                it.unlock()
            }
        }
    }

    fun createCvmTypeTheme(level: Int): CvmTypeTheme {
        if (cache.containsKey(level)) {
            return cache[level] ?: createCvmType(1)
        }
        return createCvmType(level).also {
            cache[level] = it
        }
    }

    private fun createCvmType(level: Int): CvmTypeTheme {
        // A level outside 1 to 5 gets the same theme type as level 1, but it is cached under its
        // own key. For example, level 9 stores a separate ChangXiangTheme at key 9.
        return when(level) {
            1 -> {
                ChangXiangTheme()
            }
            2 -> {
                ZunXiangTheme()
            }
            3 -> {
                QiJianTheme()
            }
            4 -> {
                ZhiZunTheme()
            }
            5 -> {
                IosTheme()
            }
            else -> {
                ChangXiangTheme()
            }
        }
    }
}
