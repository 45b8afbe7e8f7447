/*
 * Background job that fetches the missing instruction files for one slot. It reads the slot id
 * from the job input and asks InstructionsUtil for that slot's instructions. It downloads, through
 * GetInstructionRequest, only the instructions whose file FileHelper reports absent, and
 * broadcasts each finished download through InstructionReceiver.
 */
package com.melvovio.boost.helpers.instructions.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melvovio.boost.helpers.FileHelper;
import com.melvovio.boost.helpers.instructions.Instruction;
import com.melvovio.boost.helpers.instructions.InstructionReceiver;
import com.melvovio.boost.helpers.instructions.InstructionType;
import com.melvovio.boost.helpers.instructions.InstructionsUtil;
import com.melvovio.boost.helpers.request.instructions.GetInstructionRequest;

import java.util.List;

public class DownloadAllFilesForSlotWorker extends Worker {

    public DownloadAllFilesForSlotWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        InstructionReceiver.sendUpdate(InstructionType.UPDATE_UI);

        // A missing id falls back to 0, which is passed to getSlotInstructionsList as it is.
        long slotId = getInputData().getLong(InstructionsUtil.KEY_ID, 0);

        boolean allSuccess = true;
        List<Instruction> instructions = InstructionsUtil.getSlotInstructionsList(slotId);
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
        }

        // A single failed download makes the whole run ask WorkManager for a retry; on the next
        // attempt the existence check skips every file that is already present.
        return allSuccess ? Result.success() : Result.retry();
    }
}
