/*
 * Turns game actions into JSON messages sent on a Google Cast custom channel, and turns received
 * JSON text into calls on abstract callbacks that a subclass implements. Each sender builds a
 * JSONObject with the "command" key and its fields from Communication, then hands it to
 * sendMessage. sendMessage sends only when both the API client and the channel are non-null.
 * onMessageReceived must be fed each received text by the subclass or owner, and it switches on
 * the "response" value. Parse errors, missing fields, send exceptions and unsuccessful send
 * statuses all end in closeConnection. The multiplayer flag changes how results replies are
 * parsed, so it has to be set before a results reply arrives.
 */
package com.caltevio.gr8ctz.stream;

import android.app.Activity;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.caltevio.gr8ctz.Gr8ctzApplication;
import com.caltevio.gr8ctz.log.Logger;
import com.caltevio.gr8ctz.model.PlayerItem;
import com.caltevio.gr8ctz.model.Result;
import com.caltevio.gr8ctz.model.ResultItem;
import com.caltevio.gr8ctz.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GameMessageStream {
    /**
     * If either this or the channel is null, sendMessage drops messages without logging.
     */
    private GoogleApiClient mApiClient;
    private MainActivity.Gr8ctzChannel mGr8ctzChannel;
    private Activity mActivity;

    public GameMessageStream(Activity activity, GoogleApiClient apiClient, MainActivity.Gr8ctzChannel gr8ctzChannel) {
        mActivity = activity;
        mApiClient = apiClient;
        mGr8ctzChannel = gr8ctzChannel;
    }

    /**
     * Receives the "n" field of joinSuccess as this phone's player number.
     */
    public abstract void joinSuccess(int myPlayerNumber);

    /**
     * Receives the "n" field of playSuccess as the number of the player whose turn it is.
     */
    public abstract void playSuccess(int activePlayerNumber);

    public abstract void playMultiplayerFailed();

    /**
     * Receives the "n" field of multiplayerChange as the number of the player whose turn it is.
     */
    public abstract void multiplayerChange(int activePlayerNumber);

    /**
     * Arguments come in the order the keys are read from doGuessResponse; if any of the six keys
     * is missing, onMessageReceived closes the connection before this is called.
     */
    public abstract void guessResponse(String type, String city, int correctCount, int wrongCount, int citiesCount, int score);

    public abstract void guessListResponse(List<String> cities);

    /**
     * In multiplayer mode the list starts with one PlayerItem per player, followed by the
     * ResultItem entries.
     */
    public abstract void getResultsResponse(List<Result> data);

    public abstract void dialogHide();

    public abstract void actionsResponse(boolean walkForward, boolean walkBackward, boolean rotateTop, boolean rotateBottom, boolean zoomIn, boolean zoomOut);

    public abstract void actionLeave();

    /**
     * Called from every catch block and on every failed send status, so one bad session can call
     * it several times.
     */
    public abstract void closeConnection();

    /**
     * Read only by onMessageReceived when it parses a results reply; it decides whether players
     * and per-player results are expected and is handed to each ResultItem.
     */
    private boolean mIsMultiplayer;

    public void setIsMultiplayer(boolean isMultiplayer) {
        mIsMultiplayer = isMultiplayer;
    }

    public boolean isMultiplayer() {
        return mIsMultiplayer;
    }

    /**
     * Every sender below follows this pattern: the catch handles exceptions thrown while the JSON
     * is built, since sendMessage catches its own failures and closes the connection itself.
     */
    public final void ping() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(Communication.COMMAND, Communication.Ping.COMMAND);
            sendMessage(jsonObject);
        } catch (Exception e) {
            Logger.error("Exception in communication: " + e);
            closeConnection();
        }
    }

    public final void join(String language) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(Communication.COMMAND, Communication.Join.COMMAND);
            jsonObject.put(Communication.Join.LANGUAGE, language);
            jsonObject.put(Communication.Join.API_VERSION, Gr8ctzApplication.API_VERSION);
            sendMessage(jsonObject);
        } catch (Exception e) {
            Logger.error("Exception in communication: " + e);
            closeConnection();
        }
    }

    public final void joinMultiplayer(String language, String name) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(Communication.COMMAND, Communication.JoinMultiplayer.COMMAND);
            jsonObject.put(Communication.JoinMultiplayer.LANGUAGE, language);
            // JSONObject.put with a null value removes the key, so a null name or language leaves
            // that field out of the message.
            jsonObject.put(Communication.JoinMultiplayer.NAME, name);
            jsonObject.put(Communication.JoinMultiplayer.API_VERSION, Gr8ctzApplication.API_VERSION);
            sendMessage(jsonObject);
        } catch (Exception e) {
            Logger.error("Exception in communication: " + e);
            closeConnection();
        }
    }

    public final void leave() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(Communication.COMMAND, Communication.Leave.COMMAND);
            sendMessage(jsonObject);
        } catch (Exception e) {
            Logger.error("Exception in communication: " + e);
            closeConnection();
        }
    }

    /**
     * A null language or citiesSubset leaves that key out, because put with a null value removes
     * the mapping.
     */
    public final void play(int level, String language, String citiesSubset) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(Communication.COMMAND, Communication.Play.COMMAND);
            jsonObject.put(Communication.Play.LEVEL, level);
            jsonObject.put(Communication.Play.LANGUAGE, language);
            jsonObject.put(Communication.Play.CITIES_SUBSET, citiesSubset);
            sendMessage(jsonObject);
        } catch (Exception e) {
            Logger.error("Exception in communication: " + e);
            closeConnection();
        }
    }

    /**
     * Sends a message that has only the command key; doNextCity, doGetResults and
     * doGetActionsState use it, and callers may pass any command string.
     */
    public final void doAction(String command) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(Communication.COMMAND, command);
            sendMessage(jsonObject);
        } catch (Exception e) {
            Logger.error("Exception in communication: " + e);
            closeConnection();
        }
    }

    public final void doWalk(String direction) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(Communication.COMMAND, Communication.DoWalk.COMMAND);
            jsonObject.put(Communication.DoWalk.DIRECTION, direction);
            sendMessage(jsonObject);
        } catch (Exception e) {
            Logger.error("Exception in communication: " + e);
            closeConnection();
        }
    }

    public final void doZoom(String direction) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(Communication.COMMAND, Communication.DoZoom.COMMAND);
            jsonObject.put(Communication.DoZoom.DIRECTION, direction);
            sendMessage(jsonObject);
        } catch (Exception e) {
            Logger.error("Exception in communication: " + e);
            closeConnection();
        }
    }

    public final void doRotate(String direction) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(Communication.COMMAND, Communication.DoRotate.COMMAND);
            jsonObject.put(Communication.DoRotate.DIRECTION, direction);
            sendMessage(jsonObject);
        } catch (Exception e) {
            Logger.error("Exception in communication: " + e);
            closeConnection();
        }
    }

    public final void doGuess(int guess) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(Communication.COMMAND, Communication.DoGuess.COMMAND);
            jsonObject.put(Communication.DoGuess.GUESS, guess);
            sendMessage(jsonObject);
        } catch (Exception e) {
            Logger.error("Exception in communication: " + e);
            closeConnection();
        }
    }

    public final void doNextCity() {
        doAction(Communication.DoNextCity.COMMAND);
    }

    public final void doGetResults() {
        doAction(Communication.DoGetResults.COMMAND);
    }

    public final void doGetActionsState() {
        // The reply comes back as "doActionsResponse" and reaches actionsResponse through
        // onMessageReceived.
        doAction(Communication.DoActionsResponse.COMMAND);
    }

    /**
     * A message without a "response" key is logged; a response name that matches no branch falls
     * through the chain and is ignored silently. Any malformed JSON or missing or mistyped field
     * throws inside the try block and closes the connection.
     */
    public final void onMessageReceived(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has(Communication.RESPONSE)) {
                String response = jsonObject.getString(Communication.RESPONSE);
                if (Communication.JoinSuccess.RESPONSE.equals(response)) {
                    // getInt throws when "n" is missing, which leads to closeConnection.
                    joinSuccess(jsonObject.getInt(Communication.JoinSuccess.NUMBER));
                } else if (Communication.PlaySuccess.RESPONSE.equals(response)) {
                    playSuccess(jsonObject.getInt(Communication.PlaySuccess.NUMBER));
                } else if (Communication.PlayMultiplayerFailed.RESPONSE.equals(response)) {
                    playMultiplayerFailed();
                } else if (Communication.MultiplayerChange.RESPONSE.equals(response)) {
                    multiplayerChange(jsonObject.getInt(Communication.MultiplayerChange.NUMBER));
                } else if (Communication.DoGetGuessListResponse.RESPONSE.equals(response)) {
                    JSONArray citiesJsonArray = jsonObject.getJSONArray(Communication.DoGetGuessListResponse.CITIES);
                    ArrayList<String> cities = new ArrayList<>();
                    if (citiesJsonArray != null) {
                        for (int i = 0; i < citiesJsonArray.length(); i++) {
                            cities.add(citiesJsonArray.get(i).toString());
                        }
                    }

                    guessListResponse(cities);
                } else if (Communication.DoGuessResponse.RESPONSE.equals(response)) {
                    guessResponse(jsonObject.getString(Communication.DoGuessResponse.TYPE), jsonObject.getString(Communication.DoGuessResponse.CITY), jsonObject.getInt(Communication.DoGuessResponse.CORRECT_COUNT), jsonObject.getInt(Communication.DoGuessResponse.WRONG_COUNT), jsonObject.getInt(Communication.DoGuessResponse.CITIES_COUNT), jsonObject.getInt(Communication.DoGuessResponse.SCORE));
                } else if (Communication.DoGetResultsResponse.RESPONSE.equals(response)) {
                    // DATA is read before the multiplayer check, so a reply without it fails in
                    // both modes.
                    JSONArray dataJsonArray = jsonObject.getJSONArray(Communication.DoGetResultsResponse.DATA);
                    ArrayList<Result> data = new ArrayList<>();
                    // Example: players ["A","B"] with results {"A":3,"B":5} adds PlayerItem("A",3)
                    // and then PlayerItem("B",5); a listed name that is absent from results makes
                    // getInt throw and closes the connection.
                    if (mIsMultiplayer) {
                        JSONArray players = jsonObject.getJSONArray(Communication.DoGetResultsResponse.PLAYERS);
                        JSONObject results = jsonObject.getJSONObject(Communication.DoGetResultsResponse.RESULTS);
                        if (players != null) {
                            for (int i = 0; i < players.length(); i++) {
                                String playerName = players.getString(i);
                                int resultsCount = results.getInt(playerName);
                                data.add(new PlayerItem(playerName, resultsCount));
                            }
                        }
                    }
                    if (dataJsonArray != null) {
                        for (int i = 0; i < dataJsonArray.length(); i++) {
                            JSONObject resultItemJsonObject = dataJsonArray.getJSONObject(i);
                            // Each ResultItem parses its own JSON object and receives the
                            // multiplayer flag so it can read the data for that mode.
                            data.add(new ResultItem(resultItemJsonObject, mIsMultiplayer));
                        }
                    }
                    getResultsResponse(data);
                } else if (Communication.DoDialogHide.RESPONSE.equals(response)) {
                    dialogHide();
                } else if (Communication.DoActionsResponse.RESPONSE.equals(response)) {
                    // All six flags must be present; if one is missing, getBoolean throws and the
                    // connection is closed.
                    actionsResponse(jsonObject.getBoolean(Communication.DoActionsResponse.WALK_FORWARD), jsonObject.getBoolean(Communication.DoActionsResponse.WALK_BACKWARD), jsonObject.getBoolean(Communication.DoActionsResponse.ROTATE_TOP), jsonObject.getBoolean(Communication.DoActionsResponse.ROTATE_BOTTOM), jsonObject.getBoolean(Communication.DoActionsResponse.ZOOM_IN), jsonObject.getBoolean(Communication.DoActionsResponse.ZOOM_OUT));
                } else if (Communication.Leave.RESPONSE.equals(response)) {
                    actionLeave();
                }
            } else {
                Logger.debug("Unknown message received: " + jsonObject);
            }
        } catch (Exception e) {
            Logger.error("Exception in communication: " + e);
            closeConnection();
        }
    }

    /**
     * Sends asynchronously on the channel's namespace. A synchronous exception closes the
     * connection right away, and a later unsuccessful status closes it from the result callback.
     */
    private void sendMessage(JSONObject jsonObject) {
        if (mApiClient != null && mGr8ctzChannel != null) {
            try {
                PendingResult<Status> result = Cast.CastApi.sendMessage(mApiClient, mGr8ctzChannel.getNamespace(), jsonObject.toString());
                result.setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status result) {
                                if (!result.isSuccess()) {
                                    closeConnection();
                                }
                            }
                        });
            } catch (Exception e) {
                // The connection is closed before logging, so the log line comes after any work
                // closeConnection does.
                closeConnection();
                Logger.error("Exception while sending message:" + e);
            }
        }
    }
}
