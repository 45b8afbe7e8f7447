/*
 * Background job that brings the local instruction files in line with the full instruction list.
 * It downloads each instruction whose file is missing and strikes that instruction's full name
 * from the set of saved instruction keys. Afterwards it deletes every file still named in that
 * set, because no current instruction claims it. When the input asks for it, it also restarts the
 * periodic download through InstructionsUtil.
 */
package com.melvovio.boost.helpers.instructions.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melvovio.boost.helpers.FileHelper;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.instructions.Instruction;
import com.melvovio.boost.helpers.instructions.InstructionReceiver;
import com.melvovio.boost.helpers.instructions.InstructionType;
import com.melvovio.boost.helpers.instructions.InstructionsUtil;
import com.melvovio.boost.helpers.request.instructions.GetInstructionRequest;

import java.util.HashSet;
import java.util.List;

public class DownloadAllFilesWorker extends Worker {
    public DownloadAllFilesWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Logger.writeLogToFile("start DownloadAllFilesWorker");
        List<Instruction> instructions = InstructionsUtil.getAllInstructionsList();

        InstructionReceiver.sendUpdate(InstructionType.UPDATE_UI);

        // fill key list
        HashSet<String> keyList = InstructionsUtil.getSavedInstructions();

        boolean allSuccess = true;
        for (Instruction instruction : instructions) {
            if (!FileHelper.isInstructionFileExist(instruction)) {
                boolean success = new GetInstructionRequest().download(instruction);
                if (!success) {
                    allSuccess = false;
                }
                if (success) {
                    InstructionReceiver.sendUpdate(instruction);
                }
            }
            // The name is struck for every listed instruction, downloaded or not, so the set left
            // after the loop holds only saved names with no current instruction; saved {a, b, c}
            // with the list {a, c} leaves {b} to delete.
            keyList.remove(instruction.getFullName());
        }
        // The periodic download restarts before the cleanup, whether or not the downloads
        // succeeded.
        if (getInputData().getBoolean(InstructionsUtil.KEY_PERIOD, false)) {
            InstructionsUtil.startPeriodDownload();
        }

        // remove other files
        for (String s : keyList) {
            FileHelper.deleteInstruction(s);
        }

        // Stale files are deleted even when a download failed; a retry then runs the whole sync
        // again.
        return allSuccess ? Result.success() : Result.retry();
    }
}
