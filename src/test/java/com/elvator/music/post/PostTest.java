/*
 * Tests two parts of the post package. ApiResponseIAsyncPostTask.handleResponse turns a JSON reply
 * into its code: onSuccess and onComplete follow a 200, and onFail speaks the reply's result text.
 * DataResponseIAsyncPostTask parses a typed data payload. CommonPageListFragment shows a page of
 * items with a "Load more" row and appends the next page when that row is clicked.
 */
package com.elvator.music.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvator.common.MenuItem;
import com.elvator.music.AppHost;
import com.elvator.music.MusicList;
import com.elvator.push.DataResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostTest {
    private static class Task extends ApiResponseIAsyncPostTask {
        /**
         * Counts onComplete calls so the test can see the success path reached it.
         */
        int completed;

        Task() {
            super(null);
        }

        @Override
        public void onComplete() {
            completed++;
        }
    }

    @Test
    public void postTasksTurnRepliesIntoCodesAndSpeakFailures() {
        AppHost.prepare();
        Task task = new Task();
        // A 200 reply makes onSuccess return true and calls onComplete once.
        assertEquals(200, task.handleResponse("{\"code\":200,\"result\":\"saved\"}"));
        assertTrue(task.onSuccess());
        assertEquals(1, task.completed);

        // For 403 the reply's result text is what onFail speaks.
        assertEquals(403, task.handleResponse("{\"code\":403,\"result\":\"Not allowed\"}"));
        assertTrue(task.onFail());
        assertEquals(List.of("Not allowed"), AppHost.spoken());

        Task unreadable = new Task();
        // A reply that is not JSON yields 1000, and onFail then returns false.
        assertEquals(1000, unreadable.handleResponse("<html>"));
        assertFalse(unreadable.onFail());

        DataResponseIAsyncPostTask<Pagination> data = new DataResponseIAsyncPostTask<Pagination>(null) {
            @Override
            public void onComplete() {
            }

            @Override
            public void onJsonParse(String resp) {
                // The TypeReference keeps the generic Pagination type, which a plain class
                // argument would lose to erasure.
                response = JSON.parseObject(resp, new TypeReference<DataResponse<Pagination>>() {
                });
            }
        };
        // Codes other than 200 are still returned as they are, and the data object is parsed: page
        // 3.
        assertEquals(201, data.handleResponse("{\"code\":201,\"data\":{\"page\":3,\"hasNext\":true}}"));
        assertEquals(3, data.response.getData().getPage());
    }

    @Test
    public void pagedListOffersLoadMoreAndAppendsTheNextPage() {
        AppHost.prepare();
        MusicList list = AppHost.startMusicList();
        List<Integer> requested = new ArrayList<>();
        CommonPageListFragment fragment = new CommonPageListFragment(list) {
            @Override
            protected void syncItems(int page) {
                requested.add(page);
                List<BeanListItem> items = List.of(new BeanListItem("Item " + (2 * page - 1), null),
                        new BeanListItem("Item " + 2 * page, null));
                Pagination pagination = JSON.parseObject("{\"page\":" + page + ",\"hasNext\":" + (page < 2) + "}", Pagination.class);
                setItems(items, pagination);
            }

            @Override
            protected void onItemClicked(BeanListItem item) {
            }

            @Override
            public String getPromptText() {
                return "Pages";
            }

            @Override
            protected void showOpsMenu() {
            }
        };
        // Entering the fragment loads page 1, as the requested list checked below shows.
        list.enter(fragment);
        // hasNext was true, so a "Load more" row follows the items.
        assertEquals(List.of("Item 1", "Item 2", "Load more"), AppHost.rows(list));

        // Index 2 is the "Load more" row. Clicking it fetches page 2, appends items 3 and 4, and
        // drops the row because hasNext is now false.
        AppHost.click(list, 2);
        assertEquals(List.of(1, 2), requested);
        assertEquals(List.of("Item 1", "Item 2", "Item 3", "Item 4"), AppHost.rows(list));
    }
}
