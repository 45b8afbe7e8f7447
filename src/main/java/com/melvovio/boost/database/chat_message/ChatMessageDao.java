/*
 * Room DAO for the ChatMessage table. It inserts messages, looks single rows up by manager,
 * category and title plus either remoteMsgId or date, and moves rows between the ChatStatus codes.
 * It serves each conversation as a ChatMessageList projection, either as LiveData or as a direct
 * list. Methods that return a boxed Long or Integer give null when no row matches. Callers must
 * therefore check for null before unboxing.
 */
package com.melvovio.boost.database.chat_message;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ChatMessageDao {

    /**
     * With REPLACE, a row that has the same primary key is deleted and then inserted again. The
     * returned value is the new row id.
     */
    @Insert(onConflict = REPLACE)
    long insert(ChatMessage chatMessage);

    @Insert(onConflict = REPLACE)
    void insert(List<ChatMessage> chatMessages);

    /**
     * Newest message by date for one manager and category. Returns null when the conversation is
     * empty.
     */
    @Query("SELECT * FROM ChatMessage WHERE manager = :semanticData AND categoryTitle = :category ORDER BY date DESC LIMIT 1")
    ChatMessage getLastMessage(String semanticData, String category);

    /**
     * Java picks this overload for an int argument and the date variant for a long. An int literal
     * therefore matches by remoteMsgId, not by date.
     */
    @Query("SELECT * FROM ChatMessage WHERE manager = :semanticData AND categoryTitle = :category AND title = :title AND remoteMsgId = :remoteMsgId LIMIT 1")
    ChatMessage getMessage(String semanticData, String category, String title, int remoteMsgId);

    @Query("SELECT * FROM ChatMessage WHERE manager = :semanticData AND categoryTitle = :category AND title = :title AND date = :date LIMIT 1")
    ChatMessage getMessage(String semanticData, String category, String title, long date);

    /**
     * Boxed so that "no such message" comes back as null instead of 0.
     */
    @Query("SELECT Id FROM ChatMessage WHERE manager = :semanticData AND categoryTitle = :category AND title = :title AND remoteMsgId = :remoteMsgId LIMIT 1")
    Long getMessageId(String semanticData, String category, String title, int remoteMsgId);

    @Query("UPDATE ChatMessage SET status = :status WHERE Id = :msgId")
    void updateStatus(long msgId, int status);

    /**
     * Writes the status and remoteMsgId together in one statement, so a local row never has one
     * updated without the other.
     */
    @Query("UPDATE ChatMessage SET status = :status, remoteMsgId = :remoteMsgId WHERE Id = :msgId")
    void updateStatus(long msgId, int status, int remoteMsgId);

    @Query("SELECT status FROM ChatMessage WHERE manager = :semanticData AND categoryTitle = :category AND title = :title AND remoteMsgId = :remoteMsgId LIMIT 1")
    Integer getMessageStatus(String semanticData, String category, String title, int remoteMsgId);

    @Query("SELECT status FROM ChatMessage WHERE Id = :msgId")
    Integer getMessageStatus(long msgId);

    /**
     * Matches on remoteMsgId alone, across all managers and categories. The first matching row
     * decides the result.
     */
    @Query("SELECT status FROM ChatMessage WHERE remoteMsgId = :remoteMsgId LIMIT 1")
    Integer getMessageStatusByRemoteId(int remoteMsgId);

    /**
     * Changes every row with this remoteMsgId, not just one, because manager and category are not
     * checked.
     */
    @Query("UPDATE ChatMessage SET status = :status WHERE remoteMsgId = :remoteMsgId")
    void updateStatusByRemoteId(int remoteMsgId, int status);

    @Query("UPDATE ChatMessage SET categoryTitle = :category WHERE remoteMsgId = :remoteMsgId")
    void updateCategoryByRemoteId(int remoteMsgId, String category);

    @Query("UPDATE ChatMessage SET dateRead = :date WHERE Id = :msgId")
    void updateTime(long msgId, long date);

    /**
     * Selects only the columns that ChatMessageList has, including the embedded quote columns, in
     * oldest-first order. The LiveData re-runs the query whenever the ChatMessage table changes.
     */
    @Query("SELECT id, categoryTitle, title, body, date, manager, isPersonal, status, remoteMsgId, quoteMsg, quoteManager, quoteIsPersonal, quoteDate FROM ChatMessage WHERE manager = :semanticData AND categoryTitle = :category ORDER BY date ASC")
    LiveData<List<ChatMessageList>> getMessages(String semanticData, String category);

    /**
     * Same query as getMessages, but runs synchronously and returns the list directly, without
     * observation.
     */
    @Query("SELECT id, categoryTitle, title, body, date, manager, isPersonal, status, remoteMsgId, quoteMsg, quoteManager, quoteIsPersonal, quoteDate FROM ChatMessage WHERE manager = :semanticData AND categoryTitle = :category ORDER BY date ASC")
    List<ChatMessageList> getMessagesPreLoad(String semanticData, String category);


    /**
     * 202 is ChatStatus.UNREAD, written here as a literal. The literal must be changed together
     * with ChatStatus.
     */
    @Query("SELECT * FROM ChatMessage WHERE status = 202 AND manager = :semanticData ORDER BY date ASC")
    List<ChatMessage> getUnreadMessages(String semanticData);
    /**
     * Moves every unread message (202) of this manager to ChatStatus.READ (201) in one statement.
     */
    @Query("UPDATE ChatMessage SET status = 201 WHERE status = 202 AND manager = :semanticData")
    void checkUnreadMessages(String semanticData);

    @Query("DELETE FROM ChatMessage")
    void deleteAll();
}
