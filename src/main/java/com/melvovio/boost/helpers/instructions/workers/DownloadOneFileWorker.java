/*
 * Background job that downloads a single instruction file described entirely by its input data. It
 * builds an Instruction from type, id and timestamp, downloads it through GetInstructionRequest,
 * and broadcasts it through InstructionReceiver on success. Unlike the list workers, it does not
 * first check whether the file already exists.
 */
package com.melvovio.boost.helpers.instructions.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melvovio.boost.helpers.instructions.Instruction;
import com.melvovio.boost.helpers.instructions.InstructionReceiver;
import com.melvovio.boost.helpers.instructions.InstructionType;
import com.melvovio.boost.helpers.instructions.InstructionsUtil;
import com.melvovio.boost.helpers.request.instructions.GetInstructionRequest;

public class DownloadOneFileWorker extends Worker {
    public DownloadOneFileWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        // A missing "type" defaults to PICTURE. "id" and "timestamp" are passed on as given, null
        // if absent.
        int type = getInputData().getInt(InstructionsUtil.KEY_TYPE, InstructionType.PICTURE);
        String id = getInputData().getString(InstructionsUtil.KEY_ID);
        String timestamp = getInputData().getString(InstructionsUtil.KEY_TIMESTAMP);

        Instruction instruction = new Instruction(type, id, timestamp);

        boolean success = new GetInstructionRequest().download(instruction);

        if (success) {
            InstructionReceiver.sendUpdate(instruction);
        }

        // A failed download asks WorkManager to retry the job, which rebuilds the same Instruction
        // from the unchanged input.
        return success ? Result.success() : Result.retry();
    }
}
