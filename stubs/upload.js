// Stand-in for the skin upload service that SkinUploader posts to: it takes the form field
// skin_data (a base64 PNG), refuses anything but a 64x64 or 64x32 PNG, stores it and answers with
// the address where it now serves that PNG.
const crypto = require('crypto');
const express = require('express');
const fs = require('fs');
const os = require('os');
const path = require('path');

const STORE = fs.mkdtempSync(path.join(os.tmpdir(), 'skin-uploads-'));
const PNG_SIGNATURE = Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]);

// Width and height from the PNG header, or null when the data is no PNG.
function pngSize(data) {
  if (data.length < 24 || !data.subarray(0, 8).equals(PNG_SIGNATURE) || data.toString('ascii', 12, 16) !== 'IHDR') return null;
  return { width: data.readUInt32BE(16), height: data.readUInt32BE(20) };
}

module.exports = function upload(baseUrl) {
  const router = express.Router();

  router.post('/upload', express.urlencoded({ extended: false, limit: '2mb' }), (req, res) => {
    const data = Buffer.from(String(req.body.skin_data || ''), 'base64');
    const size = pngSize(data);
    if (!size || size.width !== 64 || (size.height !== 64 && size.height !== 32)) {
      return res.status(400).json({ success: false, error: 'A skin must be a 64x64 or 64x32 PNG.' });
    }
    const id = crypto.randomBytes(8).toString('hex');
    fs.writeFileSync(path.join(STORE, `${id}.png`), data);
    res.json({ success: true, url: `${baseUrl}/skins/${id}.png` });
  });

  router.get('/skins/:id.png', (req, res) => {
    const file = path.join(STORE, `${path.basename(req.params.id)}.png`);
    if (!fs.existsSync(file)) return res.status(404).end();
    res.type('png').sendFile(file);
  });

  return router;
};
